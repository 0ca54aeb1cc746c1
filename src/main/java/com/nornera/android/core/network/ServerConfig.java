/*
 * Carries the server-supplied SDK configuration. It is filled either from a JSON response, through
 * the JsonField annotations, or from an existing ConfigSnapshot. It converts back into a
 * ConfigSnapshot through that class's builder. Both conversions map the same seventeen fields, one
 * to one, and reset sets all seventeen back to null.
 */
package com.nornera.android.core.network;

import java.util.List;

import org.json.JSONObject;

public class ServerConfig extends JsonModel
{

	/**
	 * Changing this value makes previously serialized instances incompatible.
	 */
	private static final long serialVersionUID = -4114341608229322411L;

	/**
	 * Paired with the snapshot's limitWwanSize in both conversions.
	 */
	@JsonField(name = "max_transf_3g")
	private Integer maxTransfer3g;

	/**
	 * Paired with the snapshot's tentativeTransmissionsInterval in both conversions.
	 */
	@JsonField(name = "tt_interval")
	private Long ttlInterval;

	@JsonField(name = "min_space_req")
	private Long minSpaceRequired;

	@JsonField(name = "max_mem_size")
	private Integer maxMemorySize;

	@JsonField(name = "max_file_size")
	private Long maxFileSize;

	@JsonField(name = "max_db_rows")
	private Integer maxDbRows;

	/**
	 * Public, unlike every other field, so callers can read or set it directly without building a
	 * snapshot.
	 */
	@JsonField(name = "enabled")
	public Boolean enabled;

	@JsonField(name = "v2_enabled")
	private Boolean v2Enabled;

	@JsonField(name = "server_ts")
	private Long serverTimestamp;

	/**
	 * Each inner list is a group of strings, and the whole nested structure is handed to the
	 * snapshot builder as this object's own reference.
	 */
	@JsonField(name = "priority_list")
	private List<List<String>> priorityList;

	@JsonField(name = "disabled_topics")
	private List<String> disabledTopics;

	@JsonField(name = "real_time_events")
	private List<String> realTimeEvents;

	@JsonField(name = "forced_events")
	private List<String> forcedEvents;

	/**
	 * The JSON key is the short name "se" (signing enabled), the snapshot's requestSigningEnabled; renaming the annotation breaks parsing of server
	 * responses.
	 */
	@JsonField(name = "se")
	private Boolean sendEvents;

	@JsonField(name = "max_request_size")
	private Long maxRequestSize;

	@JsonField(name = "connectivity_check_enabled")
	private Boolean connectivityCheckEnabled;

	@JsonField(name = "database_version")
	private Integer databaseVersion;

	public ServerConfig()
	{

	}

	/**
	 * Fills the fields through the inherited parser, which may throw SerializationException.
	 */
	public ServerConfig(JSONObject json) throws SerializationException
	{
		parseFromJSON(json);
	}

	/**
	 * Copies each snapshot getter's result into its matching field, so the result can be
	 * serialized back to JSON form.
	 */
	public ServerConfig(ConfigSnapshot snapshot)
	{
		maxTransfer3g = snapshot.getLimitWwanSize();
		ttlInterval = snapshot.getTentativeTransmissionsInterval();
		minSpaceRequired = snapshot.getMinimumFreeSpaceRequired();
		maxMemorySize = snapshot.getMaxMemorySize();
		maxFileSize = snapshot.getMaxFileSize();
		maxDbRows = snapshot.getMaxDatabaseRows();
		enabled = snapshot.isEnabled();
		v2Enabled = snapshot.isV2Enabled();
		serverTimestamp = snapshot.getServerTimestamp();
		priorityList = snapshot.getPriorityList();
		disabledTopics = snapshot.getDisabledTopics();
		realTimeEvents = snapshot.getRealTimeEvents();
		forcedEvents = snapshot.getForcedEvents();
		// The snapshot's request-signing flag is stored in sendEvents, and toConfigSnapshot passes
		// it back through requestSigningEnabled.
		sendEvents = snapshot.isRequestSigningEnabled();
		maxRequestSize = snapshot.getMaxRequestSize();
		connectivityCheckEnabled = snapshot.isConnectivityCheckEnabled();
		databaseVersion = snapshot.getDatabaseVersion();
	}

	/**
	 * Builds a new snapshot from the current fields. After reset, every builder setter receives
	 * null.
	 */
	public ConfigSnapshot toConfigSnapshot()
	{

		return new ConfigSnapshot.ConfigSnapshotBuilder().limitWwanSize(maxTransfer3g)
		                                                 			.tentativeTransmissionsInterval(ttlInterval)
		                                                         	.minimumFreeSpaceRequired(minSpaceRequired)
		                                                         	.maxMemorySize(maxMemorySize)
		                                                         	.maxFileSize(maxFileSize)
		                                                         	.maxDatabaseRows(maxDbRows)
		                                                         	.enabled(enabled)
		                                                         	.v2Enabled(v2Enabled)
		                                                         	.serverTimestamp(serverTimestamp)
		                                                         	.priorityList(priorityList)
		                                                         	.disabledTopics(disabledTopics)
		                                                         	.realTimeEvents(realTimeEvents)
		                                                         	.forcedEvents(forcedEvents)
		                                                         	.requestSigningEnabled(sendEvents)
		                                                         	.maxRequestSize(maxRequestSize)
		                                                         	.connectivityCheckEnabled(connectivityCheckEnabled)
		                                                         	.databaseVersion(databaseVersion)
		                                                         	.build();
	}

	/**
	 * Leaves the object in the same state as the no-argument constructor.
	 */
	@Override
	public void reset()
	{

		maxTransfer3g = null;
		ttlInterval = null;
		minSpaceRequired = null;
		maxMemorySize = null;
		maxFileSize = null;
		maxDbRows = null;
		enabled = null;
		v2Enabled = null;
		serverTimestamp = null;
		priorityList = null;
		disabledTopics = null;
		realTimeEvents = null;
		forcedEvents = null;
		sendEvents = null;
		maxRequestSize = null;
		connectivityCheckEnabled = null;
		databaseVersion = null;

	}

}
