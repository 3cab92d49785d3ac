/*
 * Maps string keys to kindergarten lists; KindergartenInfo's Gson reads it through a custom
 * deserializer.
 */
package kz.fentabex.egov.mgov.model;

import java.util.ArrayList;
import java.util.HashMap;

public class KindergartensHolder {
    public HashMap<String, ArrayList<Kindergarten>> kindergartensMap;
}
