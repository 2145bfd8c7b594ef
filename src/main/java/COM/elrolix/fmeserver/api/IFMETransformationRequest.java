package COM.elrolix.fmeserver.api;

/**
 * A request to run a workspace, with the source that the job comes from.
 */
public interface IFMETransformationRequest {

    /**
     * FMETransformationRequest leaves out any getter that returns null when writing XML, and it
     * reads back as null.
     */
    String getRepositoryName();

    String getWorkspaceName();

    /**
     * @return the kind of source that submits the job, such as SCHEDULES
     */
    String getSourceType();

    /**
     * @return the id of the source within its type, such as a scheduled task's id
     */
    String getSourceID();
}
