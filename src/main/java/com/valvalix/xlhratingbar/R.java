package com.valvalix.xlhratingbar;

public final class R {
	private R() {
	}

	public static final class attr {
		/** 总共星数
		 */
		public static final int numStars = 0x7f02015d;

		/** 表示该个数
		 */
		public static final int rating = 0x7f020183;

		/** 显示该个数类
		 */
		public static final int ratingViewClass = 0x7f020187;

		private attr() {
		}
	}

	public static final class drawable {
		/** 表示是实心的星星
		 */
		public static final int icon_star_full = 0x7f060093;

		/** 表示半个星星
		 */
		public static final int icon_star_half = 0x7f060094;

		/** 表示是空心的星星
		 */
		public static final int icon_star_none = 0x7f060095;

		private drawable() {
		}
	}

	public static final class id {
		public static final int iv_star = 0x7f0701a2;

		public static final int tv_state = 0x7f070536;

		private id() {
		}
	}

	public static final class layout {
		public static final int rating = 0x7f0a00cd;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f0d0035;

		private string() {
		}
	}

	public static final class styleable {
		/** 总共星数
		 */
		public static final int XlHRatingBar_numStars = 0;
		/** 表示该个数
		 */
		public static final int XlHRatingBar_rating = 1;
		/** 显示该个数类
		 */
		public static final int XlHRatingBar_ratingViewClass = 2;

		/** 属性数组
		 */
		public static final int[] XlHRatingBar = {
			0x7f02015d, 0x7f020183, 0x7f020187
		};

		private styleable() {
		}
	}
}
