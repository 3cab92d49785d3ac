/*
 * Wraps a program-list reply: a ResponseInfo header and the Program list under the key programs.
 */
package kz.fentabex.egov.mgov.model.p2510;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import kz.fentabex.egov.mgov.model.ResponseInfo;

public class ProgramResponse implements Serializable {
    private static final long serialVersionUID = 634749941073144987L;

    @SerializedName("info")
    private ResponseInfo info;
    /**
     * Null, not empty, when the programs key is absent; getPrograms returns this same list, not a
     * copy.
     */
    @SerializedName("programs")
    private List<Program> programs;

    public ResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ResponseInfo info) {
        this.info = info;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
