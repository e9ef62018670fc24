/* Stand-in for the User Messaging Platform consent SDK, which no registry here serves: the consent update succeeds, ads may be requested, privacy options are required and every form closes at once. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
