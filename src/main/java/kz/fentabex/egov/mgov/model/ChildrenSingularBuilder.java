/*
 * A Gson response that extends BaseRefreshData and wraps a single detailed child record under the
 * key childInfo.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;

public class ChildrenSingularBuilder extends BaseRefreshData implements Serializable {

	@SerializedName("childInfo")
	public ChildrenSecundaryInfo childInfo;
}
