package COM.elrolix.fmeserver.api.schedule;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;

/**
 * A task that submits a transformation request each time it fires.
 */
public interface IFMETransformationTaskConfig extends IFMETaskConfig {

    /**
     * This is stored in job data as XML written by FMETransformationRequest.addElement.
     */
    IFMETransformationRequest getTransformationRequest();
}
