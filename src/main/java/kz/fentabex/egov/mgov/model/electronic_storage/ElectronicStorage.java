/*
 * Serializable storage quota figures: used and free space plus the largest allowed document size.
 */
package kz.fentabex.egov.mgov.model.electronic_storage;

import java.io.Serializable;

public class ElectronicStorage implements Serializable {

    public int used;

    public int free;

    public int maxDocumentSize;

}
