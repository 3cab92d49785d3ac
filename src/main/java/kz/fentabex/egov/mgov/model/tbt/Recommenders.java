/*
 * Flattens the services of all recommendation groups into one array.
 */
package kz.fentabex.egov.mgov.model.tbt;

import java.util.ArrayList;

public class Recommenders {

    public RecommenderList[] recommenderList;

    Recommenders() {
    }

    /**
     * Copies services group by group, keeping their order, so groups of 2 and 3 services give a
     * 5-element array. A null recommenderList or serviceList throws NullPointerException.
     */
    public ServiceList[] GetList()
    {
        ArrayList<ServiceList> result = new ArrayList<ServiceList>();

        for (int i = 0; i < recommenderList.length; i++)
        {
            for (int j = 0; j < recommenderList[i].serviceList.length; j++)
            {
                result.add(recommenderList[i].serviceList[j]);
            }
        }
        return result.toArray(new ServiceList[result.size()]);
    }
}
