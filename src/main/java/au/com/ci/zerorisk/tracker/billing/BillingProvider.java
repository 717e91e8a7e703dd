package au.com.ci.zerorisk.tracker.billing;

/**
 * Gives the plan page the billing manager and what the user is subscribed to.
 */
public interface BillingProvider {

    BillingManager getBillingManager();

    boolean isBasicYearlySubscribed();

    boolean isFamilyYearlySubscribed();
}
