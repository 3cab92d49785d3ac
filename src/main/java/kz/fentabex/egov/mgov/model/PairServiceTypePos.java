/*
 * Pairs a ServiceListManager service type with an integer position. Both values are set only in
 * the constructor and are exposed through getters with no setters.
 */
package kz.fentabex.egov.mgov.model;

import kz.fentabex.egov.mgov.utils.ServiceListManager;

public class PairServiceTypePos {

    private ServiceListManager.ServiceType mType;
    private int mPos;

    public PairServiceTypePos(ServiceListManager.ServiceType type, int pos) {
        this.mType = type;
        this.mPos = pos;
    }

    public ServiceListManager.ServiceType getType() {
        return mType;
    }

    public int getPos() {
        return mPos;
    }
}
