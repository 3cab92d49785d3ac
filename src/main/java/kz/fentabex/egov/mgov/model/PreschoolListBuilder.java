/*
 * Wraps a preschool queue array in the shared BaseRefreshData base; preschoolQueues has no
 * annotation, so Gson reads it from a key of the same name.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class PreschoolListBuilder extends BaseRefreshData {

    public PreschoolBaseListBuilder preschoolQueues;

    public class PreschoolBaseListBuilder implements Serializable {
        @SerializedName("preschoolQueueList")
        public PreschoolInfo[] preschoolQueueList;
    }


}
