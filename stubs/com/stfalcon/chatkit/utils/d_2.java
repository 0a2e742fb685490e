// Stand-in for the chat UI library's (chatkit) date formatter, under the name some callers use.
package com.stfalcon.chatkit.utils;

public class d_2 extends DateFormatter {
}
