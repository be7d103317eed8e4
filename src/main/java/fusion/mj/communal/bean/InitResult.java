/*
 * Initialisation reply with the same notice, ban flag and debug value as InitResponse, but without
 * annotations. A field-name-based mapper such as Gson's default would therefore read the keys
 * init_notice, isBan and is_debug straight from the field names.
 */
package fusion.mj.communal.bean;

public class InitResult extends ResponseEnvelope {
	private InitNotice init_notice ;
	private boolean isBan ;
	/**
	 * Held as an int, not a boolean, so callers compare the number themselves.
	 */
	private int is_debug ;
	
	
	public InitNotice getInit_notice() {
		return init_notice;
	}


	public void setInit_notice(InitNotice init_notice) {
		this.init_notice = init_notice;
	}


	public boolean isBan() {
		return isBan;
	}


	public void setBan(boolean isBan) {
		this.isBan = isBan;
	}


	public int getIs_debug() {
		return is_debug;
	}


	public void setIs_debug(int is_debug) {
		this.is_debug = is_debug;
	}


	@Override
	public String toString() {
		return "InitResult{" +
				"init_notice=" + init_notice +
				", isBan=" + isBan +
				", is_debug=" + is_debug +
				'}';
	}
	
	


	/**
	 * This is an inner class, so direct construction needs an enclosing InitResult instance. Its
	 * fields likewise match the content, title, type_id and notice_cfg keys by name.
	 */
	public class InitNotice {
		private String content ;
		private String title ;
		private String type_id ;
		private String notice_cfg;
		
		
		public String getType_id() {
			return type_id;
		}
		public void setType_id(String type_id) {
			this.type_id = type_id;
		}
		public String getNotice_cfg() {
			return notice_cfg;
		}
		public void setNotice_cfg(String notice_cfg) {
			this.notice_cfg = notice_cfg;
		}
		public InitNotice() {
		}
		/**
		 * @return the content
		 */
		public String getContent() {
			return content;
		}
		/**
		 * @param content the content to set
		 */
		public void setContent(String content) {
			this.content = content;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * Omits notice_cfg, so that value does not appear in logs.
		 */
		@Override
		public String toString() {
			return "InitNotice{" +
					"content='" + content + '\'' +
					", title='" + title + '\'' +
					", type_id='" + type_id + '\'' +
					'}';
		}
		
	}
}
