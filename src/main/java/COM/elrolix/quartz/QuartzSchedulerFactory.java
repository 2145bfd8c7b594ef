package COM.elrolix.quartz;

import static COM.elrolix.quartz.QuartzConfigurationConstants.*;

import COM.elrolix.utility.MessageLogger;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Makes the clustered Quartz scheduler from QuartzConfigurationConstants, with the message logger
 * in its context for the jobs to read.
 */
public class QuartzSchedulerFactory {

    /**
     * Returns every setting that has a default value in QuartzConfigurationConstants, the driver
     * delegate for the database type, and the data source's connection as given; settings with no
     * default, such as minimum idle, are the caller's to add.
     */
    public static Properties getProperties(String databaseType, String driver, String url,
                                           String user, String password) {
        Properties properties = new Properties();
        properties.setProperty(kQuartzPropInstanceName, kQuartzPropInstanceNameValue);
        properties.setProperty(kQuartzPropInstanceId, kQuartzPropInstanceIdValue);
        properties.setProperty(kQuartzPropThreadPoolClass, kQuartzPropThreadPoolClassValue);
        properties.setProperty(kQuartzPropThreadPoolSize, kQuartzPropThreadPoolSizeValueDefault);
        properties.setProperty(kQuartzPropJobStoreClass, kQuartzPropJobStoreClassValue);
        // In a clustered job store, nodes that share these tables run each firing on one node
        // only.
        properties.setProperty(kQuartzPropJobStoreClustered, kQuartzPropJobStoreClusteredValue);
        // Any database type other than postgresql, sqlserver or oracle throws
        // IllegalArgumentException, as SchedulerTest checks.
        properties.setProperty(kQuartzPropJobStoreDriverClass, getDriverDelegateClass(databaseType));
        properties.setProperty(kQuartzPropJobStoreDatasource, kQuartzPropJobStoreDatasourceValue);
        properties.setProperty(kQuartzPropJobStoreTablePrefix, kQuartzPropJobStoreTablePrefixValue);
        properties.setProperty(kQuartzPropDatasourceDriver, driver);
        properties.setProperty(kQuartzPropDatasourceUrl, url);
        properties.setProperty(kQuartzPropDatasourceUser, user);
        // Properties.setProperty throws NullPointerException on a null value, so driver, url, user
        // and password must all be non-null.
        properties.setProperty(kQuartzPropDatasourcePassword, password);
        properties.setProperty(kQuartzPropDataSourceProvider, kQuartzPropDataSourceProviderValue);
        properties.setProperty(kQuartzPropDatasourceMaxPoolSize, kQuartzPropDatasourceMaxPoolSizeValueDefault);
        properties.setProperty(kQuartzPropSkipUpdateCheck, kQuartzPropSkipUpdateCheckValue);
        properties.setProperty(kQuartzPropIdleWaitTime, kQuartzPropIdleWaitTimeValueDefault);
        return properties;
    }

    /**
     * Makes the scheduler, not yet started, and puts the message logger into its context under
     * {@link SchedulerContextConstants#FME_MESSAGE_LOGGER}.
     */
    public static Scheduler createScheduler(Properties properties, MessageLogger msgLogger)
            throws SchedulerException {
        // StdSchedulerFactory hands back an existing, not shut down scheduler that has the same
        // instance name, so repeated calls here share one scheduler and its context.
        Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
        // The logger is put into the context before the scheduler is started, so no job runs
        // without it; a repeated call overwrites the entry.
        scheduler.getContext().put(SchedulerContextConstants.FME_MESSAGE_LOGGER, msgLogger);
        return scheduler;
    }
}
