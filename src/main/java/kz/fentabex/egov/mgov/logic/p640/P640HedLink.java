package kz.fentabex.egov.mgov.logic.p640;

import java.io.Serializable;

/**
 * Document link in the jobless result's docsList. Nothing reads its content.
 */
public class P640HedLink implements Serializable {
    private static final long serialVersionUID = 1L;
}
