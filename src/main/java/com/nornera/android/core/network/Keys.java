/*
 * Defines string constants grouped by topic in nested interfaces: mostly snake_case field names,
 * plus a few groups of fixed values. Interface fields are implicitly public, static and final, and
 * string literals make them compile-time constants copied into each class that reads them. A
 * changed value therefore takes effect only after those classes are recompiled. Several strings
 * recur across groups under separate constants, so changing one leaves its twins as they were.
 */
package com.nornera.android.core.network;

public interface Keys
{
	public interface RecordKeys
	{
		public static final String RECORDS = "records";
		public static final String GENERAL_DATA = "general_data";
	}

	public interface SessionKeys
	{
		public static final String SESSION_ID = "session_id";
	}

	/**
	 * The names line up with RequestRecord's getters: service_url with getServiceUrl, status_code
	 * with getStatusCode, request_duration with getLatency, the two body sizes with the two size
	 * getters, connection_type and connection_subtype with the NetworkInfoSnapshot values,
	 * content_type with getContentType, request_error with hasError, request_error_message with
	 * getErrorMessage, cached with isCached and ts with getTimestamp.
	 */
	public interface RequestKeys
	{
		/**
		 * The same string as DeviceInfoKeys.TS.
		 */
		public static final String TS = "ts";
		public static final String SERVICE_URL = "service_url";
		public static final String STATUS_CODE = "status_code";
		/**
		 * Pairs with RequestRecord.getLatency, which RequestExecutor fills with milliseconds of
		 * elapsed realtime.
		 */
		public static final String REQUEST_DURATION = "request_duration";
		public static final String REQUEST_BODY_SIZE = "request_body_size";
		public static final String RESPONSE_BODY_SIZE = "response_body_size";
		public static final String CONNECTION_TYPE = "connection_type";
		public static final String CONTENT_TYPE = "content_type";
		public static final String CONNECTION_SUBTYPE = "connection_subtype";
		/**
		 * Pairs with hasError, which is also true when a successful response's body fails to
		 * parse.
		 */
		public static final String REQUEST_ERROR = "request_error";
		public static final String REQUEST_ERROR_MESSAGE = "request_error_message";
		public static final String CACHED = "cached";
	}

	/**
	 * The constants fall into three groups separated by blank lines. DEVICE_MODEL and
	 * DEVICE_MANUFACTURER differ from DeviceInfoKeys' model and manufacturer strings. OS,
	 * OS_VERSION, SDK_CODE_VERSION, DEV, APP_PACKAGE_NAME, APP_ID, MAD_ID, GOOGLE_AID and ILM_ID
	 * repeat DeviceInfoKeys' strings exactly.
	 */
	public interface ErrorLogKeys
	{
		public static final String TYPE = "type";

		public static final String SDK_ERROR_LOG = "sdk_error_log";
		public static final String SDT = "sdt";

		public static final String DEVICE_MODEL = "device_model";
		public static final String DEVICE_MANUFACTURER = "device_manufacturer";
		public static final String OS_VERSION = "os_version";
		public static final String OS = "os";
		public static final String SDK_CODE_VERSION = "sdk_code_version";
		public static final String DEV = "dev";
		public static final String APP_PACKAGE_NAME = "app_package_name";

		public static final String MODULE = "module";
		public static final String SENDER_NAME = "sender_name";
		/**
		 * This is the only key in this group whose value is not its constant name in lower case;
		 * it is mixed case with a hyphen.
		 */
		public static final String ANDROID_API = "Android-API";
		public static final String TAG = "tag";
		public static final String APP_ID = "app_id";
		public static final String MAD_ID = "mad_id";
		public static final String GOOGLE_AID = "google_aid";
		public static final String ILM_ID = "ilm_id";
		public static final String ERROR_MSG = "error_msg";
		public static final String STACKTRACE = "stacktrace";
		/**
		 * Spelled out in full here, whereas RequestKeys.TS and DeviceInfoKeys.TS use ts.
		 */
		public static final String TIMESTAMP = "timestamp";
	}

	public interface PlatformKeys
	{
		public static final String ANDROID = "android";
		/**
		 * The same string as ErrorLogKeys.OS_VERSION and DeviceInfoKeys.OS_VERSION.
		 */
		public static final String OS_VERSION = "os_version";
		public static final String ENCODED_VALUE = "zbAsYg5vOUMV3SWbst7A";
	}

	public interface UserProfileKeys
	{
		public static final String USER_PROFILE = "user_profile";
		public static final String IPN = "ipn";
	}

	/**
	 * Shares nine strings with ErrorLogKeys and ts with RequestKeys. A rename here must be
	 * repeated there wherever the two are meant to agree.
	 */
	public interface DeviceInfoKeys
	{
		public static final String HOUR = "hour";
		public static final String SDK_VERSION = "sdk_version";
		public static final String SDK_CODE = "sdk_code";
		public static final String SDK_CODE_VERSION = "sdk_code_version";
		public static final String APP_PACKAGE_NAME = "app_package_name";
		public static final String OS = "os";
		public static final String OS_VERSION = "os_version";
		public static final String MODEL = "model";
		public static final String DEVICE = "device";
		public static final String SIM_COUNTRY_ISO_LIST = "sim_country_iso_list";
		public static final String NET_COUNTRY_ISO_LIST = "net_country_iso_list";
		public static final String SIM_OPERATOR_LIST = "sim_operator_list";
		public static final String NET_OPERATOR_LIST = "net_operator_list";
		public static final String CON = "con";
		public static final String MOB_CON_TYPE = "mob_con_type";
		public static final String MANUFACTURER = "manufacturer";
		public static final String DENSITY_RATIO = "density_ratio";
		public static final String GOOGLE_AID = "google_aid";
		public static final String MAD_ID = "mad_id";
		public static final String ILM_ID = "ilm_id";
		public static final String APP_ID = "app_id";
		public static final String AD_TRACKING_ENABLED = "ad_tracking_enabled";
		public static final String DEV = "dev";
		public static final String TZ = "tz";
		public static final String TS = "ts";
		public static final String PRIVACY_CONSENT = "privacy_consent";
	}

	/**
	 * app_id is also declared in ErrorLogKeys, DeviceInfoKeys and AppCredentialKeys, and all four
	 * constants hold the same string.
	 */
	public interface AppIdKeys
	{
		public static final String APP_ID = "app_id";
	}

	/**
	 * These are field names only. The credential values come from AccessToken, whose getAppId,
	 * getAppSecret and getAccessToken TokenRequest reads.
	 */
	public interface AppCredentialKeys
	{
		public static final String APP_ID = "app_id";
		public static final String APP_SECRET = "app_secret";
		public static final String ACCESS_TOKEN = "access_token";
		public static final String EXPIRES_IN = "expires_in";
	}

	public interface UploadKeys
	{
		public static final String SU_TIME = "su_time";
		public static final String BO_TIME = "bo_time";
		public static final String LST_UP_TS = "lst_up_ts";
		public static final String OPT_OUT = "opt_out";
	}

	public interface ErrorKeys
	{
		public static final String ERRORS = "errors";
	}

	public interface ConfigKeys
	{
		public static final String MAX_TRANSF_3G = "max_transf_3g";
		public static final String TT_INTERVAL = "tt_interval";
		public static final String MIN_SPACE_REQ = "min_space_req";
		public static final String MAX_MEM_SIZE = "max_mem_size";
		public static final String MAX_FILE_SIZE = "max_file_size";
		public static final String MAX_DB_ROWS = "max_db_rows";
		public static final String ENABLED = "enabled";
		public static final String V2_ENABLED = "v2_enabled";
		public static final String SERVER_TS = "server_ts";
		public static final String DATABASE_VERSION = "database_version";
		public static final String PRIORITY_LIST = "priority_list";
		public static final String DISABLED_TOPICS = "disabled_topics";
		public static final String REAL_TIME_EVENTS = "real_time_events";
		public static final String FORCED_EVENTS = "forced_events";
		public static final String MAX_REQUEST_SIZE = "max_request_size";
		public static final String SE = "se";
		/**
		 * Shares its wording with BaseRequest's connectivityCheckEnabled flag, which
		 * RequestExecutor hands to CallFactory.create.
		 */
		public static final String CONNECTIVITY_CHECK_ENABLED = "connectivity_check_enabled";

	}

	public interface AdViewKeys
	{
		public static final String AD_VIEW_TIME = "ad_view_time";
		public static final String VIDEO_TIME = "video_time";
		public static final String VIEW_RATIO = "view_ratio";
	}

	public interface DemographicKeys
	{
		/**
		 * The same string as UserProfileKeys.USER_PROFILE.
		 */
		public static final String USER_PROFILE = "user_profile";
		public static final String GENDER = "gender";
		public static final String BIRTHDATE = "birthdate";
		public static final String MAX_AGE = "max_age";
		public static final String MIN_AGE = "min_age";
	}

	public interface DurationKeys
	{
		public static final String DURATION = "duration";
	}

	public interface LocaleKeys
	{
		public static final String LOCALE = "locale";
	}

	public interface ViewSizeKeys
	{
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
	}

	public interface StorageKeys
	{
		public static final String OPERATION = "operation";
		public static final String STORAGE_NAME = "storage_name";
		public static final String STORAGE_VERSION = "storage_version";
		/**
		 * Sizes and entry counts come in before and after pairs.
		 */
		public static final String SIZE_BEFORE = "size_before";
		public static final String SIZE_AFTER = "size_after";
		public static final String ENTRIES_BEFORE = "entries_before";
		public static final String ENTRIES_AFTER = "entries_after";

		/**
		 * INSERT, TRIM, CLEAN and DUMP form their own blank-line group, and TRIM_ERROR forms
		 * another.
		 */
		public static final String INSERT = "insert";
		public static final String TRIM = "trim";
		public static final String CLEAN = "clean";
		public static final String DUMP = "dump";

		public static final String TRIM_ERROR = "trim_error";
	}

	public interface TrackingKeys
	{
		public static final String INTER_UPLOAD = "inter_upload";
		public static final String INST_PKGS_ENABLED = "inst_pkgs_enabled";
		public static final String FILTER_SYS_APPS = "filter_sys_apps";
		public static final String FALLBACK_METHOD_ENABLED = "fallback_method_enabled";
	}

	public interface AlarmParamKeys
	{
		public static final String CODE = "code";
		public static final String ACTION = "action";
		public static final String RECEIVER_CLASS = "receiver_class";
		public static final String DESCRIPTION = "description";
		public static final String LATENCY = "latency";
		public static final String INTERVAL = "interval";
		public static final String EXTRAS = "extras";
		public static final String ALARM_TYPE = "alarm_type";
	}

	public interface AlarmInfoKeys
	{
		public static final String ALARM_INFO = "alarm_info";
		public static final String TRIGGER_TIME = "trigger_time";
	}

	public interface AlarmTypes
	{
		public static final String ALARMS = "alarms";
	}

	public interface ConsentStatus
	{
		/**
		 * Three of the five strings begin with not_given. A prefix test on not_given matches
		 * NOT_GIVEN_REMOTE, NOT_GIVEN and NOT_GIVEN_SDK but not NOT_REQUIRED or GIVEN, so prefer
		 * equality checks.
		 */
		public static final String NOT_REQUIRED = "not_required";
		public static final String NOT_GIVEN_REMOTE = "not_given_remote";
		public static final String NOT_GIVEN = "not_given";
		public static final String NOT_GIVEN_SDK = "not_given_sdk";
		public static final String GIVEN = "given";
	}

	public interface DeviceType
	{
		public static final String ROOTED = "rooted";
		public static final String EMULATOR = "emulator";
		public static final String REGULAR = "regular";
	}

}
