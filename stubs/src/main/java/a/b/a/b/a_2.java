// Part of the Google Play billing stand-in, under the code's names: the account identifiers a
// purchase was launched with.
package a.b.a.b;

public class a_2 {
    private final String accountId;
    private final String profileId;

    public a_2(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public String a() {
        return accountId;
    }

    public String b() {
        return profileId;
    }
}
