/*
 * Catalog group of services with a display order, a localized name, an array of subcategories and
 * five icon names. The icon getters turn those names into drawable resource ids at run time. The
 * subcategory getters index into the stored array directly.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("order")
    private int order;

    @SerializedName("name")
    private CatalogName name;

    @SerializedName("subCategories")
    private CatalogSubCategory[] subCategories;

    @SerializedName("enabled")
    private boolean enabled;

    /**
     * These five fields hold drawable resource names, not ids; the icon getters resolve them.
     */
    @SerializedName("icon")
    private String icon;

    @SerializedName("iconDetails")
    private String iconDetails;

    @SerializedName("serviceIconWhite")
    private String serviceIconWhite;

    @SerializedName("serviceIconLarge")
    private String serviceIconLarge;

    @SerializedName("serviceCircleIcon")
    private String serviceCircleIcon;

    @SerializedName("id")
    private int id;

    public boolean isEnabled() {
        return enabled;
    }

    public int getGroupID() {
        return id;
    }

    public String getGroupName(Context context) {
        // Delegates to CatalogName.getName(context); name must be non-null.
        return name.getName(context);
    }

    public int getPositionInCatalog() {
        return order;
    }

    /**
     * position must lie in 0..getSubCategoriesSize()-1, and subCategories must be non-null.
     */
    public CatalogSubCategory getSubcategoryAt(int position) {
        return subCategories[position];
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public CatalogSubCategory[] getSubCategories() { return subCategories; }

    public int getSubCategoriesSize() {
        return subCategories.length;
    }

    public int getIcon(Context context) {
        // Looks up a drawable by name in the application's own package, taken from the application
        // context whatever context is passed. Resources.getIdentifier returns 0 when no drawable
        // has that name, so a 0 result means the icon is missing. The four getters below work the
        // same way on their own fields.
        return context.getResources().getIdentifier(icon, "drawable", context.getApplicationContext().getPackageName());
    }

    public int getIconDetails(Context context) {
        return context.getResources().getIdentifier(iconDetails, "drawable", context.getApplicationContext().getPackageName());
    }

    public int getIconWhite(Context context) {
        return context.getResources().getIdentifier(serviceIconWhite, "drawable", context.getApplicationContext().getPackageName());
    }

    public int getIconLarge(Context context) {
        return context.getResources().getIdentifier(serviceIconLarge, "drawable", context.getApplicationContext().getPackageName());
    }

    public int getIconCircle(Context context) {
        return context.getResources().getIdentifier(serviceCircleIcon, "drawable", context.getApplicationContext().getPackageName());
    }

}
