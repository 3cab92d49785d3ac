/*
 * A catalog category that Gson builds from JSON, holding its id, localized name, enabled flag and
 * a list of subcategories. The image field is a base name, and the icon methods turn it into
 * drawable resource ids at runtime by appending a fixed suffix. Subcategories point back to their
 * category through setServiceGroup.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.application.MGovApplication;

public class CatalogCategory implements Serializable {

    private static final long serialVersionUID = -6726322663984408147L;

    @SerializedName("id")
    private int id;

    private int order;

    @SerializedName("name")
    private MultiLanguageName serviceName;

    @SerializedName("enabled")
    private boolean isEnabled;

    /**
     * This is the base name for every icon lookup. For example, "tax" resolves to the drawables
     * tax_mainscreen, tax_details, tax_group, tax_circle and tax_mainscreen_white.
     */
    private String image;

    @SerializedName("sections")
    private ArrayList<CatalogSubCategory> sections;

    /**
     * The back-reference is set before the add, so the subcategory's getGroup returns this
     * category. sections has no initializer, so it must already have been filled by Gson or by
     * setSections.
     */
    public void addGroupSection(CatalogSubCategory sec) {
        sec.setServiceGroup(this);
        sections.add(sec);
    }

    public ArrayList<CatalogSubCategory> getSections() {
        return this.sections;
    }

    public void setSections(ArrayList<CatalogSubCategory> sections) {
        this.sections = sections;
    }

    public int getId() {
        return this.id;
    }

    public MultiLanguageName getName() {
        return this.serviceName;
    }

    /**
     * Resources.getIdentifier returns 0 when no drawable of that name exists in the package, so a
     * caller should check for 0 before using the id.
     */
    public int getIcon(Context context) {
        return context.getResources().getIdentifier(image + "_mainscreen", "drawable", MGovApplication.PACKAGE_NAME);
    }

    /**
     * Every category returns the same string resource here, whatever its content.
     */
    public int getDescription() {
        return R.string.title_sub_category_info_text;
    }

    public int getDetailsIcon(Context context) {
        return context.getResources().getIdentifier(image + "_details", "drawable", MGovApplication.PACKAGE_NAME);
    }

    public int getLargeIcon(Context context) {
        return context.getResources().getIdentifier(image + "_group", "drawable", MGovApplication.PACKAGE_NAME);
    }

    public int getListCircleIcon(Context context) {
        return context.getResources().getIdentifier(image + "_circle", "drawable", MGovApplication.PACKAGE_NAME);
    }

    /**
     * This is a linear search that returns the first subcategory whose id matches. It returns null
     * when sections is null or nothing matches.
     */
    public CatalogSubCategory getSectionById(int id) {
        if (sections != null) {
            for (CatalogSubCategory sub : sections) {
                if (sub.getId() == id)
                    return sub;
            }
        }
        return null;
    }

    /**
     * @return the isEnabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @param isEnabled the isEnabled to set
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public int getWhiteIcon(Context mContext) {
        return mContext.getResources().getIdentifier(image + "_mainscreen_white", "drawable", MGovApplication.PACKAGE_NAME);
    }

    public int getOrder() {
        return order;
    }

}
