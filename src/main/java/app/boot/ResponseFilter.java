package app.boot;

/**
 * A step of the response phase of a {@link MtopChainBase}.
 */
public interface ResponseFilter {

    /**
     * Returns {@link MtopChainBase#CONTINUE} to pass the response on, {@link MtopChainBase#STOP} to
     * end the phase here.
     */
    String doAfter(MtopContext context);
}
