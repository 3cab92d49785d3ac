/*
 * Timeline entry of kind USER_ACCOMMODATION_QUEUE, carrying only a queue number string.
 */
package kz.fentabex.egov.mgov.model.timeline;

public class TypeUserAccomodationQueue extends BaseInfoType {
  public String queueNumber;
}
