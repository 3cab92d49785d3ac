/*
 * Vehicle record with its technical inspection, whose Base64 photo can be decoded into a Bitmap
 * reduced toward a requested size. getPic decodes the string to bytes, then
 * decodeSampledBitmapFromResource reads the image bounds, asks calculateInSampleSize for a
 * power-of-two factor and decodes the reduced image.
 */
package kz.fentabex.egov.mgov.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutoInfo implements Serializable {
	@SerializedName("color") public String color;
	@SerializedName("id") public long id;
	@SerializedName("model") public String model;
	@SerializedName("number") public String number;
	@SerializedName("power") public String power;
	@SerializedName("techInspection") public TechInspection techInspection;
	@SerializedName("techPassportNumber") public String techPassportNumber;
	@SerializedName("vinCode") public String vinCode;
	@SerializedName("volume") public String volume;
	@SerializedName("year") public String year;

	private static final long serialVersionUID = 1L;

	public class TechInspection implements Serializable {
		@SerializedName("expirationDate") public long expirationDate;
		@SerializedName("inspectionDate") public long inspectionDate;
		@SerializedName("passed") public boolean passed;
		@SerializedName("photo") public String photo;

		/**
		 * Returns null when photo is unset, the same case in which hasImage is false.
		 */
		public Bitmap getPic(int widthPixels, int heightPixels) {
			if (photo == null)
				return null;

			byte[] picArray = Base64.decode(photo, Base64.DEFAULT);
			return decodeSampledBitmapFromResource(picArray, widthPixels, heightPixels);
		}

		/**
		 * Doubles the factor while both halved dimensions, divided by it, still exceed the
		 * request, so any reduction leaves both sides larger than requested; for a 2000x1000 image
		 * and a 500x250 request, halves are 1000 and 500, factor 1 passes and becomes 2, factor 2
		 * fails because 250 is not above 250, so 2 is returned and the image decodes at 1000x500.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;
				while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
					inSampleSize *= 2;
			}
			return inSampleSize;
		}

		private Bitmap decodeSampledBitmapFromResource(byte[] data,
													   int widthPixels, int heightPixels) {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// Needs outWidth and outHeight filled by the bounds-only pass; the flag must then go
			// back to false, or the second call would again return no pixels.
			options.inSampleSize = calculateInSampleSize(options, widthPixels, heightPixels);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		public boolean hasImage() {
			return photo != null;
		}
	}
}
