package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

/**
 * Reply of the inbox categories filter. Nothing reads its content.
 */
public class Categories implements Serializable {
    private static final long serialVersionUID = 1L;
}
