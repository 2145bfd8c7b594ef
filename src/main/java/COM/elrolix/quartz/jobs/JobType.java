/*
 * Task kinds, stored by name under FME_JOB_TYPE and restored with valueOf.
 */
package COM.elrolix.quartz.jobs;

public enum JobType {
  Transformation,
  Notification,
  LdapSynchronize,
  AzureADSynchronize,
  CleanupDoCleanup,
  CleanupDoResourceCheck,
  SystemEventLicenseExpiry,
  SystemEventLicenseLowCredit,
  BroadcastSystemCheck,
  StreamRebalanceJobs,
  ResubmitJob,
  SendUsageData,
}
