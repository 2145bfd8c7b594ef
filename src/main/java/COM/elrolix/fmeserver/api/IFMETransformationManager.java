package COM.elrolix.fmeserver.api;

import java.util.Map;
import java.util.UUID;

/**
 * The core server's job queue for transformations.
 */
public interface IFMETransformationManager {

    /**
     * @param filter job field names, such as JOB_STATUS or JOB_SOURCE_ID, and the values to match
     * @return the number of jobs that match every entry of the filter
     */
    long getNumJobs(Map<String, String> filter) throws FMEServerException;

    /**
     * Queues the request as a job owned by the given user.
     *
     * @return the new job's id
     */
    long submitJob(IFMETransformationRequest request, UUID userID, String runtimeUserName,
                   UUID runtimeUserID) throws FMEServerException;
}
