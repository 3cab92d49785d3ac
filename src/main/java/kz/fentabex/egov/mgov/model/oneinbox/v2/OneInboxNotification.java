/*
 * Empty abstract base that PaymentHistory and Record extend; it contributes only Serializable.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

public abstract class OneInboxNotification implements Serializable {
}
