package app.boot;

/**
 * A step of the request phase of a {@link MtopChainBase}.
 */
public interface RequestFilter {

    /**
     * Returns {@link MtopChainBase#CONTINUE} to pass the request on, {@link MtopChainBase#STOP} to
     * end the phase here.
     */
    String doBefore(MtopContext context);
}
