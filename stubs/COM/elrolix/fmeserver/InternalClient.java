/*
 * Stand-in for the core server's internal client, which is not part of this module and is not
 * rebuilt here: a plain in-memory core that lets the scheduler's code run. It keeps the user
 * accounts and task owners that a caller registers, the time each task last fired, the jobs
 * submitted to its queue and the cleanup calls, and a caller can read them. Nothing runs the
 * queued jobs.
 */
package COM.elrolix.fmeserver;

import COM.elrolix.fmeserver.api.IFMECleanupManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class InternalClient {

    /**
     * A job in the stand-in's queue; its source is the request's.
     */
    public record QueuedJob(long id, IFMETransformationRequest request, UUID userID,
                            String runtimeUserName, UUID runtimeUserID, String status) {
    }

    private static final Set<UUID> userAccounts = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, UUID> taskOwners = new ConcurrentHashMap<>();
    private static final Map<UUID, Date> lastTriggered = new ConcurrentHashMap<>();
    private static final List<QueuedJob> jobs = new CopyOnWriteArrayList<>();
    private static final List<String> cleanupCalls = new CopyOnWriteArrayList<>();
    private static final AtomicLong lastJobID = new AtomicLong();

    public static IFMEServerSession connect(Configuration.SessionType type) {
        return new Session(type);
    }

    public static void addUserAccount(UUID userID) {
        userAccounts.add(userID);
    }

    public static void setTaskOwner(UUID taskID, UUID ownerID) {
        taskOwners.put(taskID, ownerID);
    }

    public static Date getLastTriggered(UUID taskID) {
        return lastTriggered.get(taskID);
    }

    public static List<QueuedJob> getJobs() {
        return List.copyOf(jobs);
    }

    /**
     * @return each cleanup call as the session type and the method, such as "Cleanup doCleanup"
     */
    public static List<String> getCleanupCalls() {
        return List.copyOf(cleanupCalls);
    }

    public static void reset() {
        userAccounts.clear();
        taskOwners.clear();
        lastTriggered.clear();
        jobs.clear();
        cleanupCalls.clear();
    }

    private static boolean matches(QueuedJob job, String key, String value) {
        return switch (key) {
            case "JOB_STATUS" -> value.equals("QUEUED_OR_PULLED")
                    ? Set.of("QUEUED", "PULLED").contains(job.status()) : value.equals(job.status());
            case "JOB_SOURCE_ID" -> value.equals(job.request().getSourceID());
            case "JOB_SOURCE_TYPE" -> value.equals(job.request().getSourceType());
            default -> throw new IllegalArgumentException("Unknown job filter: " + key);
        };
    }

    private static class Session implements IFMEServerSession, IFMEScheduleManager,
            IFMETransformationManager, IFMESecurityManager, IFMECleanupManager {

        private final Configuration.SessionType type;

        Session(Configuration.SessionType type) {
            this.type = type;
        }

        @Override
        public IFMEScheduleManager getScheduleManager() {
            return this;
        }

        @Override
        public IFMETransformationManager getTransformationManager() {
            return this;
        }

        @Override
        public IFMESecurityManager getSecurityManager() {
            return this;
        }

        @Override
        public IFMECleanupManager getCleanupManager() {
            return this;
        }

        @Override
        public void close() {
        }

        @Override
        public UUID getTaskOwnerIDByTaskID(UUID taskID) {
            return taskOwners.get(taskID);
        }

        @Override
        public void updateLastTriggered(UUID taskID) {
            lastTriggered.put(taskID, new Date());
        }

        @Override
        public long getNumJobs(Map<String, String> filter) {
            return jobs.stream().filter(job -> filter.entrySet().stream()
                    .allMatch(entry -> matches(job, entry.getKey(), entry.getValue()))).count();
        }

        @Override
        public long submitJob(IFMETransformationRequest request, UUID userID, String runtimeUserName,
                              UUID runtimeUserID) {
            long id = lastJobID.incrementAndGet();
            jobs.add(new QueuedJob(id, request, userID, runtimeUserName, runtimeUserID, "QUEUED"));
            return id;
        }

        @Override
        public boolean userAccountExists(UUID userID) {
            return userAccounts.contains(userID);
        }

        @Override
        public void doCleanup() {
            cleanupCalls.add(type + " doCleanup");
        }

        @Override
        public void doResourceCheck() {
            cleanupCalls.add(type + " doResourceCheck");
        }
    }
}
