/*
 * Top-level reply carrying the response info, update info and recommendations; GetList returns
 * their services flattened into one array.
 */
package kz.fentabex.egov.mgov.model.tbt;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.UpdateInfo;

/**
 * Ответ от ЦО
 * 
 * 
 */
public class TbtResponse implements Serializable{

    public ResponseInfo responseInfo;

    public UpdateInfo updateInfo;

    public Recommenders recommenders;

    /**
     * When recommenders is missing, this returns an empty array instead of null.
     */
    public ServiceList[] GetList()
    {
        return recommenders != null ? recommenders.GetList() : new ServiceList[]{};
    }
}
