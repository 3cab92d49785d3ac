/*
 * Pairs a response status with a profile image encoded as Base64 text.
 */
package kz.fentabex.egov.mgov.model.activation;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.ResponseInfo;

public class Avatar implements Serializable
{
    public ResponseInfo responseInfo;
    public String imageBase64;
}
