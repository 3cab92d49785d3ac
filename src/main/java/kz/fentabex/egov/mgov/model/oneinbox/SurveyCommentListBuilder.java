/*
 * Holds one page of survey comments: counts, page size, page number, and an array of comments,
 * each with its own array of replies. Every text getter turns a missing value into "-", and every
 * array getter turns a missing array into an empty one. Display code can therefore loop and print
 * without null checks. The inner classes are non-static, so each instance is tied to an enclosing
 * instance.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>SurveyCommentListBuilder class.</p>
 *
 */
public class SurveyCommentListBuilder implements Serializable {

	@SerializedName("commentCount")
	public long commentCount;
	@SerializedName("pageCount")
	public long pageCount;
	@SerializedName("limit")
	public long limit;
	@SerializedName("page")
	public long page;
	@SerializedName("comments")
	private SurveyCommentInfo[] comments;
	
	/**
	 * Returns the held array itself when present, so changes to its elements affect this object; a
	 * new empty array stands in for null.
	 */
	public SurveyCommentInfo[] getComments() {
		return (comments == null) ? new SurveyCommentInfo[0] : comments;
	}
	
	/**
	 * <p>SurveyCommentInfo class.</p>
	 *
	 */
	public class SurveyCommentInfo implements Serializable {

		@SerializedName("id")
		public long id;
		@SerializedName("content")
		private String content;
		@SerializedName("iin")
		private String iin;
		@SerializedName("order")
		public long order;
		@SerializedName("createdDate")
		public long createdDate;
		@SerializedName("fullName")
		private String fullName;
		@SerializedName("status")
		private String status;
		/**
		 * Replies to this comment, one level deep; reply objects carry no replies of their own.
		 */
		@SerializedName("comments")
		private SurveyCommentInnerInfo[] comments;
		
		/**
		 * Missing content shows as "-"; an empty string is returned as is.
		 */
		public String getContent() {
			return (content == null) ? "-" : content;
		}
		
		public String getIin() {
			return (iin == null) ? "-" : iin;
		}
		
		public String getFullName() {
			return (fullName == null) ? "-" : fullName;
		}
		
		public String getStatus() {
			return (status == null) ? "-" : status;
		}
		
		/**
		 * Same rule as the outer getComments: null becomes a new empty array, otherwise the held
		 * array is returned.
		 */
		public SurveyCommentInnerInfo[] getComments() {
			return (comments == null) ? new SurveyCommentInnerInfo[0] : comments;
		}
		
		/**
		 * <p>SurveyCommentInnerInfo class.</p>
		 *
		 */
		public class SurveyCommentInnerInfo implements Serializable {
			
			@SerializedName("id")
			public long id;
			@SerializedName("content")
			private String content;
			@SerializedName("iin")
			private String iin;
			@SerializedName("order")
			public long order;
			@SerializedName("createdDate")
			public long createdDate;
			@SerializedName("fullName")
			private String fullName;
			@SerializedName("status")
			private String status;
			
			public String getContent() {
				return (content == null) ? "-" : content;
			}
			
			public String getIin() {
				return (iin == null) ? "-" : iin;
			}
			
			public String getFullName() {
				return (fullName == null) ? "-" : fullName;
			}
			
			public String getStatus() {
				return (status == null) ? "-" : status;
			}
			
		}
		
	}
	
}
