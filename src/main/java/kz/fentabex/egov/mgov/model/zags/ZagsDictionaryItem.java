package kz.fentabex.egov.mgov.model.zags;

/**
 * ZAGS dictionary value (registry office, sex, nationality ...), a DictionaryItem read also by
 * its Russian name.
 */
public class ZagsDictionaryItem extends DictionaryItem {

	private static final long serialVersionUID = 1L;

	public String getNameRu() {
		return getName().ru;
	}
}
