/*
 * Describes one region, with a code and Russian and Kazakh names, as listed by RegionResponse;
 * toString returns the Russian name, so that is what appears wherever an instance is printed.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProcessingResult implements Serializable {
    private static final long serialVersionUID = 707125305731254422L;
    
    @SerializedName("kodeRegion")
    private String kodeRegion;
    @SerializedName("nameRegionRu")
    private String nameRegionRu;
    @SerializedName("nameRegionKz")
    private String nameRegionKz;

    public String getKodeRegion() {
        return kodeRegion;
    }

    public void setKodeRegion(String kodeRegion) {
        this.kodeRegion = kodeRegion;
    }

    public String getNameRegionRu() {
        return nameRegionRu;
    }

    public void setNameRegionRu(String nameRegionRu) {
        this.nameRegionRu = nameRegionRu;
    }

    public String getNameRegionKz() {
        return nameRegionKz;
    }

    public void setNameRegionKz(String nameRegionKz) {
        this.nameRegionKz = nameRegionKz;
    }

    /**
     * Returns only the Russian name, and null when nameRegionRu was never set; the code and the
     * Kazakh name never appear here.
     */
    @Override
    public String toString() {
        return getNameRegionRu();
    }
}
