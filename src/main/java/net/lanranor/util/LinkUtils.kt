/*
 * Turns plain text into styled text with clickable web links, and checks whether text holds a
 * link. URL and www links are found by the autolink library and wrapped in anchor tags. Newlines
 * become line breaks before the result is parsed as HTML.
 */
package net.lanranor.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import org.nibor.autolink.Autolink
import org.nibor.autolink.LinkExtractor
import org.nibor.autolink.LinkRenderer
import org.nibor.autolink.LinkSpan
import org.nibor.autolink.LinkType
import java.util.EnumSet
import java.util.Locale

class LinkUtils {
    companion object {
        fun withClickableLinks(description: String): Spanned {
            val linkExtractor = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW))
                    .build()
            // Matching runs on a lowercased copy, and the spans it finds are then applied to the
            // original text when the links are rendered.
            val links = linkExtractor.extractLinks(description.lowercase(Locale.getDefault()))
            val parsedText = Autolink.renderLinks(description, links, object : LinkRenderer {
                override fun render(link: LinkSpan, text: CharSequence, sb: StringBuilder) {
                    val linkText = text.slice(link.beginIndex..link.endIndex - 1).toString()
                    var url = linkText
                    if (!url.startsWith("http://", ignoreCase = true) &&
                            !url.startsWith("https://", ignoreCase = true)) {
                        url = "http://$url"
                    } else {
                        url = url.replaceFirst("https", "https", ignoreCase = true)
                        url = url.replaceFirst("http", "http", ignoreCase = true)
                    }

                    sb.append("<a href=\"").append(url).append("\">")
                            .append(linkText).append("</a>")
                }
            })

            // Older platforms lack the overload that takes flags, so legacy mode is only passed
            // from N onward.
            val formatted = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Html.fromHtml(htmlConvertBreakLine(parsedText))
            } else {
                Html.fromHtml(htmlConvertBreakLine(parsedText), Html.FROM_HTML_MODE_LEGACY)
            }
            return formatted
        }

        fun stringHasHyperlink(stringToVerify: String, limit: Int): Boolean {
            val links = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW))
                    .build()

            // A limit of zero or less scans the whole string; otherwise only its first limit
            // characters are scanned.
            val parsableString = if (limit <= 0 || stringToVerify.length <= limit) stringToVerify
            else stringToVerify.substring(0, limit)

            return links.extractLinks(parsableString.lowercase(Locale.getDefault())).count() > 0
        }

        private fun htmlConvertBreakLine(text: String): String {
            return text.replace("\n", "<br />")
        }
    }
}
