/*
 * Gson fills the private fields from the reply. Only getters are offered, so the booking cannot be
 * changed after parsing.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of reserve-queue-con: the booked visit. toString gives the centre's address.
 */
public class Reservations implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("reservationNumber")
    private String reservationNumber;
    @SerializedName("reservationStartDate")
    private long reservationStartDate;
    @SerializedName("reservationEndDate")
    private long reservationEndDate;
    @SerializedName("address")
    private String address;

    public String getReservationNumber() {
        return reservationNumber;
    }

    public long getReservationStartDate() {
        return reservationStartDate;
    }

    public long getReservationEndDate() {
        return reservationEndDate;
    }

    @Override
    public String toString() {
        // Whatever shows this object through toString, such as an adapter, shows the address, or
        // null when the server sent none.
        return address;
    }
}
