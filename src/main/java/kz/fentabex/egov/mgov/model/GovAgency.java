package kz.fentabex.egov.mgov.model;

import java.util.Locale;

import kz.fentabex.egov.mgov.model.oneinbox.v2.Filter;

public class GovAgency extends Filter {
	public int unreadCount;

	public int id;

	private MultiLanguageText name;
	private MultiLanguageText shortName;
	private MultiLanguageText miniName;

	/**
	 * Always returns an empty string; agencies are told apart by getCode instead.
	 */
	@Override
	public String getId() {
		return "";
	}

	// The numeric agency id serves as the filter code
	@Override
	public String getCode() {
		return Integer.toString(id);
	}

	/**
	 * A null name yields a new empty MultiLanguageText, so callers need no null check.
	 */
	public MultiLanguageText getName() {
		return name == null ? new MultiLanguageText() : name;
	}

	public MultiLanguageText getShortName() {
		return shortName == null ? new MultiLanguageText() : shortName;
	}

	public MultiLanguageText getMiniName() {
		return miniName == null ? new MultiLanguageText() : miniName;
	}

	/**
	 * Reads the name field directly, not through getName(). Kazakh text is the fallback.
	 */
	@Override
	public String toString() {
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && name.enText != null){
			return name.enText;

		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU") && name.ruText != null) {
			return name.ruText;
		} else {
			return name.kkText;
		}

	}
}
