/*
 * Gson model of a vehicle: id, number, volume, power, technical passport number, owner identifier
 * and a nested inspection record. The inspection keeps its photo as a Base64 string. getPic
 * decodes it in two passes, first reading only the bounds and then decoding at a power-of-two
 * sample size that keeps both sides at or above the requested size.
 */
package kz.fentabex.egov.mgov.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transport implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	public long id;
	
	@SerializedName("number")
	public String number;
	
	@SerializedName("volume")
	public String volume;
	
	@SerializedName("power")
	public String power;
	
	@SerializedName("techPassportNumber")
	public String techPassportNumber;
	
	@SerializedName("ownerIinbin")
	public String ownerIinbin;
	
	@SerializedName("techInspection")
	public TechInspection techInspection;
	
	
	/**
	 * Non-static inner class, so each instance belongs to an enclosing Transport.
	 */
	public class TechInspection implements Serializable
	{
		
		@SerializedName("model")
		public String model;
		
		@SerializedName("vinCode")
		public String vinCode;
		
		@SerializedName("color")
		public String color;
		
		@SerializedName("inspectionDate")
		public long inspectionDate;
		
		@SerializedName("passed")
		public boolean passed;
		
		@SerializedName("photo")
		private String photo;
		
		@SerializedName("expirationDate")
		public long expirationDate;
		
		/**
		 * Returns null when there is no photo, and hasImage lets callers check first;
		 * Base64.decode throws IllegalArgumentException on malformed text.
		 */
		public Bitmap getPic(int sampleWidth, int sampleHeight)
		{
			if (photo == null) {
				return null;
			}
			
			return decodeSampledBitmapFromResource(Base64.decode(photo, Base64.DEFAULT), sampleWidth, sampleHeight);
		}
		
		/**
		 * Doubles the sample size while both halved dimensions divided by it still exceed the
		 * request. For a 4000x3000 image with 500x500 requested, the halves are 2000 and 1500, so
		 * 1 and 2 pass and 4 fails on 1500/4=375, giving 4 and a 1000x750 bitmap.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
		{
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			// An image that exceeds the request in neither dimension keeps a sample size of 1.
			if (height > reqHeight || width > reqWidth) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;
				while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
			return inSampleSize;
		}
		
		private Bitmap decodeSampledBitmapFromResource(byte[] res, int reqWidth, int reqHeight)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// With this flag set, decoding only fills outWidth and outHeight and returns no
			// bitmap, so pixel memory is spent only in the second pass.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(res, 0, res.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			// Must be cleared before the second decode, otherwise that decode would also return no
			// pixels.
			options.inJustDecodeBounds = false;
			// BitmapFactory returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(res, 0, res.length, options);
		}
		
		public boolean hasImage()
		{
			return photo != null;
		}
		
	}
	
}
