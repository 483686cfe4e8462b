/*
 * Copies the layout of an Android generated R class, with nested holders for styles, drawables,
 * layouts, ids, strings, styleables and dimensions. None of the ids is final, so each one starts
 * at 0, either set outright or by Java's default. Other code can assign the real values at run
 * time. A read before that assignment gets 0, and Android treats 0 as no resource.
 */
package ru.valvonex.framework;

public class FrameworkResources {

	public static class R {

		public static final class style {
			public static int AppThemeDialogDark;
			public static int AppThemeDialogLight;
		}

		public static final class drawable {
					/**
					 * title has no initializer, while the shadow fields set 0 outright. Java
					 * starts both kinds at 0, so the difference changes nothing.
					 */
					public static int title ;
					public static int shadow_right = 0;
					public static int shadow_left = 0;
					
		}
		
		public static final class layout{
			public static int search_screen = 0;
			public static int loader_image;
		}
	
	 public static final class id {
		 public static int main_page_title_back = 0;
		 public static int input_search = 0;
		 public static int open_context_menu_button = 0;
		 public static int selected_view = 0;
		 
		 public static int main_page_title_left_page;
	 }
	 
	public static final class string {
		public static int error_1001;
		public static int error_1002;
		public static int error_1003;
		public static int error_1005_1;
		public static int error_1005_2;
		public static int error_1006;
		public static int error_1007;
		public static int error_2001;
		public static int error_2002;
		public static int error_2004;
		public static int error_2005;
		public static int error_connection;
		public static int error_default;
		public static int by_for;
		public static int is_tablet;
		public static int subscribe;
		public static int rubles;
		public static int poster_suffix;
	}

	 /**
	  * By Android's styleable convention, each SlidingMenu_* and HorizontalListView_* value is an
	  * index into the int array of the same prefix, as used with obtainStyledAttributes.
	  */
	 public static final class styleable {
		 public static int SlidingMenu_behindScrollScale = 0;
		 public static int SlidingMenu_shadowDrawable = 0;
		 public static int SlidingMenu_shadowWidth  = 0;
		 public static int SlidingMenu_selectorDrawable  = 0;
		 public static int SlidingMenu_viewAbove = 0;
		 public static int SlidingMenu_viewBehind = 0;
		 public static int SlidingMenu_aboveTouchMode = 0;
		 public static int SlidingMenu_behindTouchMode = 0;
		 public static int SlidingMenu_behindOffset = 0;
		 public static int SlidingMenu_behindWidth  = 0;
		 /**
		  * This array stays null until it is assigned, so it must be set before it is used as an
		  * attribute array.
		  */
		 public static int[] SlidingMenu = null;
		 
		 public static int HorizontalListView_android_listSelector = 0;
		 public static int HorizontalListView_android_drawSelectorOnTop = 0;
		 public static int HorizontalListView_android_orientation = 0;
		 public static int HorizontalListView_android_choiceMode = 0;
		 public static int[] HorizontalListView = null;
	 }

	 public static class dimen {
		 public static int progress_loader_size;
	 }
	}
}
