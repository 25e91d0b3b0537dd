/*
 * Static, stateless helpers that build strings by concatenation or StringBuilder. A few wrappers
 * also pass their arguments to helpers on u before storing a map entry, reading a parcel or
 * creating an exception.
 */
package app.util;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import b.e.b.a.e.a.h42;
import b.e.b.a.e.a.rj1;

import androidx.fragment.app.Fragment;
import i.v.u;

import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

public class CommonUtils
{
    public static StringBuilder newBuilder(String initial)
    {return new StringBuilder().append(initial);}

    public static StringBuilder newBuilderPair(String a, String b)
    {return new StringBuilder().append(a).append(b);}

    /**
     * Appends the description of the view and returns the whole builder text.
     */
    public static String appendViewState(RecyclerView view, StringBuilder builder)
    {builder.append(view.toString());return builder.toString();}

    /**
     * Concatenation calls the fragment's toString, or inserts "null" when info is null.
     */
    public static String concatWithObject(String pre, Fragment info, String post)
    {return pre + info + post;}

    public static String concatInt(String prefix, int value)
    {return prefix + value;}

    public static String concatPair(String prefix, String middle)
    {return prefix + middle;}

    public static String concatTriple(String prefix, String middle, String suffix)
    {return prefix + middle + suffix;}

    public static String concatUri(String prefix, Uri uri)
    {return prefix + uri;}

    /**
     * initialCapacity only presizes the builder, which still grows as needed; capacity 4 with four
     * 10-character strings yields 40 characters.
     */
    public static StringBuilder buildConcatFour(int initialCapacity, String str1, String str2, String str3, String str4)
    {return new StringBuilder(initialCapacity).append(str1).append(str2).append(str3).append(str4);}

    /**
     * message and cause go only to u.I2; the RemoteException returned is built without them.
     */
    public static RemoteException newRemoteException(String message, Throwable cause)
    {u.I2(message, cause);return new RemoteException();}

    /**
     * The parser's position description goes before message, and the builder's whole accumulated
     * text is returned, not just the two appended parts.
     */
    public static String appendWithPosition(XmlPullParser parser, StringBuilder builder, String message)
    {builder.append(parser.getPositionDescription());builder.append(message);return builder.toString();}

    public static String appendPair(StringBuilder builder, String first, String second)
    {builder.append(first);builder.append(second);return builder.toString();}

    /**
     * Joins first, second and third in that order; capacity only presizes the builder.
     */
    public static String buildFourParts(int capacity, String first, String second, String third)
    {return new StringBuilder(capacity).append(first).append(second).append(third).toString();}

    public static String buildWithInt(int capacity, String text, int number)
    {return new StringBuilder(capacity).append(text).append(number).toString();}

    /**
     * Example: ("w=", 3, " h=", 4) yields "w=3 h=4".
     */
    public static String buildFiveParts(int capacity, String first, int number1, String second, int number2)
    {return new StringBuilder(capacity).append(first).append(number1).append(second).append(number2).toString();}

    /**
     * String.valueOf turns a null str into "null", so null counts as length 4; null with offset 2
     * gives 6.
     */
    public static int lengthWithOffset(String str, int offset)
    {return String.valueOf(str).length() + offset;}

    public static String buildThreeParts(int capacity, String first, String second)
    {return new StringBuilder(capacity).append(first).append(second).toString();}

    /**
     * Both u.o1 calls run before the put, so if either throws, the map stays unchanged. The entry
     * stored is keyParam to valueParam; a key already present keeps its insertion position but
     * gets the new value.
     */
    public static void putCheckedEntry(rj1 firstKey, String firstMsg, h42 firstValue, String secondMsg, LinkedHashMap map, rj1 keyParam, h42 valueParam)
    {u.o1(firstKey, firstMsg);u.o1(firstValue, secondMsg);map.put(keyParam, valueParam);}

    /**
     * Same order of checks and put as putCheckedEntry, with String keys.
     */
    public static void putCheckedStringEntry(String firstKey, String firstMsg, h42 firstValue, String secondMsg, LinkedHashMap map, String keyParam, h42 valueParam)
    {u.o1(firstKey, firstMsg);u.o1(firstValue, secondMsg);map.put(keyParam, valueParam);}

    /**
     * The binder is read before the parcel is recycled, and recycling happens here, so the caller
     * must not touch the parcel afterwards.
     */
    public static b.e.b.a.c.a readBinder(Parcel parcel)
    {IBinder binder = parcel.readStrongBinder();b.e.b.a.c.a result = b.e.b.a.c.a.a_2.X0(binder);parcel.recycle();return result;}
}
