/*
 * Pairs the common response status with the storage quota figures, and is serializable as a whole.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class ElectronicStorageInfo implements Serializable{

    public ResponseInfo responseInfo;

    public ElectronicStorage storage;
}
