// Stand-in for the match-group view that LicenseManager's Matcher constructor makes.
package regex;

public final class MatchGroups {
    public final Object owner;

    public MatchGroups(Object owner) {
        this.owner = owner;
    }
}
