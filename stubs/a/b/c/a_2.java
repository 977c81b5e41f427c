// Stand-in for an obfuscated support library's action bar type, which no registry serves under this name.
package a.b.c;

public abstract class a_2 {
}
