package app.boot;

/**
 * Receives today's step count as the step counter reports it.
 */
public interface StepChangedCallback {

    void onStepChanged(int stepNumber, String triggerSource, String dataSource);
}
