/*
 * Holds the four fields of a workspace request and moves them to and from XML. addElement writes
 * each non-null field as a child element named by one of the tag constants, and
 * getTransformationRequestFromNode reads the same four children back into a new request. The two
 * static methods must use the same tag names, so a request written and read back has the same
 * fields, and a field written as null comes back as null because its element is absent.
 */
package COM.elrolix.fmeserver.api;

import org.dom4j.Element;

/**
 * A request to run a workspace, which can be written to and read back from XML.
 */
public class FMETransformationRequest implements IFMETransformationRequest {

    /**
     * These tag names are used both for writing and for reading; renaming one stops XML already
     * written with the old name from being read back.
     */
    private static final String REPOSITORY = "REPOSITORY";
    private static final String WORKSPACE = "WORKSPACE";
    private static final String SOURCE_TYPE = "SOURCE_TYPE";
    private static final String SOURCE_ID = "SOURCE_ID";

    private final String repositoryName;
    private final String workspaceName;
    private final String sourceType;
    private final String sourceID;

    public FMETransformationRequest(String repositoryName, String workspaceName, String sourceType,
                                    String sourceID) {
        this.repositoryName = repositoryName;
        this.workspaceName = workspaceName;
        this.sourceType = sourceType;
        this.sourceID = sourceID;
    }

    @Override
    public String getRepositoryName() {
        return repositoryName;
    }

    @Override
    public String getWorkspaceName() {
        return workspaceName;
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public String getSourceID() {
        return sourceID;
    }

    /**
     * Writes the request's fields as child elements of the given element; a null field is left
     * out.
     */
    public static void addElement(IFMETransformationRequest request, Element parent) {
        addText(parent, REPOSITORY, request.getRepositoryName());
        addText(parent, WORKSPACE, request.getWorkspaceName());
        addText(parent, SOURCE_TYPE, request.getSourceType());
        addText(parent, SOURCE_ID, request.getSourceID());
    }

    /**
     * Reads back a request written by {@link #addElement}.
     */
    public static IFMETransformationRequest getTransformationRequestFromNode(Element node) {
        // dom4j's elementText gives null for a missing child, so each field that addText left out
        // comes back as null.
        return new FMETransformationRequest(node.elementText(REPOSITORY), node.elementText(WORKSPACE),
                node.elementText(SOURCE_TYPE), node.elementText(SOURCE_ID));
    }

    /**
     * A null field gets no element at all, rather than an empty one, so it reads back as null and
     * not as an empty string.
     */
    private static void addText(Element parent, String name, String value) {
        if (value != null)
            parent.addElement(name).addText(value);
    }
}
