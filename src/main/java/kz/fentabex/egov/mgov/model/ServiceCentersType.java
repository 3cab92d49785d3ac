/*
 * Service center record with names and addresses in two languages and coordinates kept as text. It
 * implements SelectCHS.Mapable, whose methods supply a numeric position, a title, a description
 * and an identifier. The coordinate methods parse the stored strings to double on every call. The
 * text methods choose Russian for an RU default locale and Kazakh for all others.
 */
package kz.fentabex.egov.mgov.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Locale;

import kz.fentabex.egov.mgov.fragment.sr06.SelectCHS;

public class ServiceCentersType implements Serializable, SelectCHS.Mapable {

    private static final long serialVersionUID = 8543624088459591989L;

    private int id;
    private String code;
    private String nameRu;
    private String nameKz;
    /**
     * Kept as strings; getLatCoordinate and getLongCoordinate parse them on each call.
     */
    private String latitude;
    private String longitude;
    private String addressKz;
    private String addressRu;
    private String shortAddressKz;
    private String shortAddressRu;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameRu() {
        return nameRu;
    }

    public void setNameRu(String nameRu) {
        this.nameRu = nameRu;
    }

    public String getNameKz() {
        return nameKz;
    }

    public void setNameKz(String nameKz) {
        this.nameKz = nameKz;
    }

    public String getCode(){
        return code;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getAdressKz() {
        return this.addressKz;
    }

    public void setAdressKz(String adressKz) {
        this.addressKz = adressKz;
    }

    public String getAdressRu() {
        return this.addressRu;
    }

    public void setAdressRu(String adressRu) {
        this.addressRu = adressRu;
    }

    public String getShortAdressRu() {
        return shortAddressRu;
    }

    public void setShortAdressRu(String shortAdressRu) {
        this.shortAddressRu = shortAdressRu;
    }

    public String getShortAdressKz() {
        return shortAddressKz;
    }

    public void setShortAdressKz(String shortAdressKz) {
        this.shortAddressKz = shortAdressKz;
    }

    public String getLatitute() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Returns the full address, not the name, with the same RU-or-Kazakh choice as
        // getDescription.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return this.getAdressRu();
        } else {
            return this.getAdressKz();
        }
    }

    @Override
    public double getLongCoordinate() {
        // Trims, then removes every ordinary space inside, so " 71. 43 " becomes "71.43" and
        // parses to 71.43. Only ordinary spaces are stripped. A null longitude throws
        // NullPointerException, and other non-numeric text throws NumberFormatException.
        String copy = longitude.trim();
        copy = copy.replace(" ", "");
        return Double.parseDouble(copy);
    }

    @Override
    public double getLatCoordinate() {
        if (latitude.contains("52.3122"))
            Log.v("s", "");
        String copy = latitude.replace('\u00A0', ' ');
        copy = copy.trim();
        return Double.parseDouble(copy);
    }

    @Override
    public String getTitle() {
        // Name, not address: nameRu for an RU default locale, otherwise nameKz; either may be
        // null.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return this.getNameRu();
        } else {
            return this.getNameKz();
        }
    }

    @Override
    public String getDescription() {
        // Full address rather than the short form, chosen as in toString.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return this.getAdressRu();
        } else {
            return this.getAdressKz();
        }
    }

    @Override
    public int getIdentifier() {
        // Exposes id as the map identifier.
        return this.getId();
    }
}
