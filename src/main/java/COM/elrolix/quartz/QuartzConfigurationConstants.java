/*
 * Collects the Quartz property keys and their fixed or default values for one clustered,
 * database-backed scheduler that uses a HikariCP pool named fmeDS. Most keys pair with a Value or
 * ValueDefault constant, so a caller can fill a Properties object entry by entry.
 * getDriverDelegateClass picks the JDBC delegate class from a database type name.
 */
package COM.elrolix.quartz;

public class QuartzConfigurationConstants {

    // *** Quartz configuration Generic ***
    public static final String kQuartzPropInstanceName = "org.quartz.scheduler." +
            "instanceName";
    public static final String kQuartzPropInstanceNameValue =
            "FMEServerQuartzScheduler";
    public static final String kQuartzPropInstanceId = "org.quartz.scheduler." +
            "instanceId";
    /**
     * AUTO makes Quartz generate a distinct instance ID on each node, which clustered schedulers
     * sharing one instance name need.
     */
    public static final String kQuartzPropInstanceIdValue = "AUTO";

    public static final String kQuartzPropThreadPoolClass = "org.quartz." +
            "threadPool.class";
    public static final String kQuartzPropThreadPoolClassValue = "org.quartz" +
            ".simpl.SimpleThreadPool";
    public static final String kQuartzPropThreadPoolSize = "org.quartz." +
            "threadPool.threadCount";
    /**
     * Values are strings because Quartz reads its configuration as Properties; this is only the
     * default worker thread count.
     */
    public static final String kQuartzPropThreadPoolSizeValueDefault = "10";

    public static final String kQuartzPropJobStoreClass = "org.quartz." +
            "jobStore.class";
    /**
     * JobStoreTX keeps jobs and triggers in the database and commits its own transactions, so
     * schedules survive a restart.
     */
    public static final String kQuartzPropJobStoreClassValue = "org.quartz." +
            "impl.jdbcjobstore.JobStoreTX";
    public static final String kQuartzPropJobStoreClustered = "org.quartz." +
            "jobStore.isClustered";
    /**
     * With clustering on, several scheduler nodes share the same tables and each fire of a trigger
     * runs on only one of them.
     */
    public static final String kQuartzPropJobStoreClusteredValue = "true";
    public static final String kQuartzPropJobStoreDriverClass = "org.quartz." +
            "jobStore.driverDelegateClass";
    public static final String kQuartzPropJobStoreDriverClassPostgres = "org." +
            "quartz.impl.jdbcjobstore.PostgreSQLDelegate";
    public static final String kQuartzPropJobStoreDriverClassSqlServer = "org" +
            ".quartz.impl.jdbcjobstore.MSSQLDelegate";
    public static final String kQuartzPropJobStoreDriverClassOracle = "org.qua" +
            "rtz.impl.jdbcjobstore.oracle.OracleDelegate";
    public static final String kQuartzPropJobStoreDatasource = "org.quartz.job" +
            "Store.dataSource";
    /**
     * This name must equal the fmeDS segment inside every dataSource key below; renaming one
     * without the others leaves Quartz unable to find the data source.
     */
    public static final String kQuartzPropJobStoreDatasourceValue = "fmeDS";
    public static final String kQuartzPropJobStoreTablePrefix = "org.quartz.jo" +
            "bStore.tablePrefix";
    public static final String kQuartzPropJobStoreTablePrefixValue = "FME_QRTZ_";
    public static final String kQuartzPropDatasourceDriver = "org.quartz.data" +
            "Source.fmeDS.driver";
    public static final String kQuartzPropDatasourceUrl = "org.quartz.dataSou" +
            "rce.fmeDS.URL";
    public static final String kQuartzPropDatasourceUser = "org.quartz.dataSo" +
            "urce.fmeDS.user";
    public static final String kQuartzPropDatasourcePassword = "org.quartz.d" +
            "ataSource.fmeDS.password";
    public static final String kQuartzPropDataSourceProvider = "org.quartz.da" +
            "taSource.fmeDS.provider";
    /**
     * Selects HikariCP as the pool behind fmeDS, which is why the pool keys below use HikariCP
     * setting names such as maximumPoolSize and minimumIdle.
     */
    public static final String kQuartzPropDataSourceProviderValue = "hikaricp";
    public static final String kQuartzPropDatasourceMaxPoolSize = "org.quartz" +
            ".dataSource.fmeDS.maximumPoolSize";
    public static final String kQuartzPropDatasourceMaxPoolSizeValueDefault = "30";
    /**
     * These three pool keys have no value constant here, so whoever fills the properties must
     * supply their values.
     */
    public static final String kQuartzPropMinIdle = "org.quartz.dataSource.fm" +
            "eDS.minimumIdle";
    public static final String kQuartzPropIdleTimeout = "org.quartz.dataSourc" +
            "e.fmeDS.idleTimeout";
    public static final String kQuartzPropInitFailTimeout = "org.quartz.data" +
            "Source.fmeDS.initializationFailTimeout";

    public static final String kQuartzPropSkipUpdateCheck = "org" +
            ".quartz.scheduler.skipUpdateCheck";
    public static final String kQuartzPropSkipUpdateCheckValue = "true";

    public static final String kQuartzPropIdleWaitTime = "org.quartz.schedul" +
            "er.idleWaitTime";
    /**
     * Quartz reads idleWaitTime in milliseconds, so this default makes an idle scheduler look for
     * new triggers every 5 seconds.
     */
    public static final String kQuartzPropIdleWaitTimeValueDefault = "5000";


    /**
     * Return the driver delegate class name corresponding to the type of
     * database.
     * @param databaseType
     *        "oracle", "postgresql" or "sqlserver"
     * @return the driver delegate name
     * @throws IllegalArgumentException
     *         if provided with an unknown database type
     */
    public static String getDriverDelegateClass(String databaseType) {

        // Matching is exact and case-sensitive: "postgresql" yields the PostgreSQL delegate, while
        // "PostgreSQL" reaches the default and throws with the given text as its message; a null
        // type throws NullPointerException from the switch itself.
        return switch (databaseType) {
            case "oracle" -> kQuartzPropJobStoreDriverClassOracle;
            case "postgresql" -> kQuartzPropJobStoreDriverClassPostgres;
            case "sqlserver" -> kQuartzPropJobStoreDriverClassSqlServer;
            default -> throw new IllegalArgumentException(databaseType);
        };
    }
}
