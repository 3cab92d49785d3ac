/*
 * Describes one program with a code and Russian and Kazakh names, listed by ProgramResponse under
 * the Gson keys nameProgrammRu, nameProgrammKz and kodeProgramm.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Program implements Serializable {
    private static final long serialVersionUID = 2692270906502494192L;

    @SerializedName("nameProgrammRu")
    private String nameProgrammRu;
    @SerializedName("nameProgrammKz")
    private String nameProgrammKz;
    @SerializedName("kodeProgramm")
    private String kodeProgramm;

    /**
     * Explicit no-argument constructor, so an instance can be created empty and then filled
     * through the setters.
     */
    public Program(){}

    public String getKodeProgramm() {
        return kodeProgramm;
    }

    public void setKodeProgramm(String kodeProgramm) {
        this.kodeProgramm = kodeProgramm;
    }

    public String getNameProgrammRu() {
        return nameProgrammRu;
    }

    public void setNameProgrammRu(String nameProgrammRu) {
        this.nameProgrammRu = nameProgrammRu;
    }

    public String getNameProgrammKz() {
        return nameProgrammKz;
    }

    public void setNameProgrammKz(String nameProgrammKz) {
        this.nameProgrammKz = nameProgrammKz;
    }

    /**
     * Shows only the Russian name; returns null when it is unset.
     */
    @Override
    public String toString() {
        return getNameProgrammRu();
    }
}
