// Stand-in for the emoji span type that LicenseManager's delete key looks up.
package androidx.emoji2.text;

public class u_2 {
}
