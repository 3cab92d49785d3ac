package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

/**
 * Reply to adding a transport. Nothing reads its content.
 */
public class AddTransportStatus implements Serializable {
    private static final long serialVersionUID = 1L;
}
