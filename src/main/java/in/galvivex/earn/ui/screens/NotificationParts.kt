/*
 * Draws a notification in two forms: a compact row for the list, and the title and body parts of a
 * dialog for the opened item. Every function takes the image URL apart from the NotificationDto
 * and simply leaves the picture out when that URL is null. The row shows read state by a dot and
 * the title's weight and cuts the body to two lines, while the dialog parts show the picture wider
 * and the body in full.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import `in`.galvivex.earn.data.NotificationDto
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

/** A notification in the list: an unread dot, its title and text, and its picture if any. */
@Composable
internal fun NotificationContent(imgUrl: String?, dto: NotificationDto) {
    // Top alignment keeps the dot, the text and the thumbnail lined up with the first line of the
    // title when the body wraps.
    Row(verticalAlignment = Alignment.Top) {
        // The dot is drawn only for unread items; the 6dp top padding sets it down beside the
        // title instead of at the row's very top edge.
        if (!dto.read) androidx.compose.foundation.layout.Box(Modifier.padding(top = 6.dp, end = 8.dp).size(8.dp).clip(CircleShape).background(Brand))
        // The weight lets the text take all the width left over, so the 56dp thumbnail keeps its
        // size on the right.
        Column(Modifier.weight(1f)) {
            // Unread titles are bold and read ones medium, which repeats the dot's meaning even
            // when no dot is drawn.
            Text(dto.title, color = Slate900, fontSize = 15.sp, fontWeight = if (dto.read) FontWeight.Medium else FontWeight.Bold)
            // The list shows at most two lines of the body; notificationDialogText shows it in
            // full.
            Text(dto.body, Modifier.padding(top = 2.dp), color = Slate500, fontSize = 13.sp, maxLines = 2)
        }
        // Cropping fills the fixed 56dp square whatever the image's shape.
        imgUrl?.let { AsyncImage(it, null, Modifier.padding(start = 8.dp).size(56.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop) }
    }
}

/** The open notification's picture, when it has one, over its title. */
@Composable
internal fun notificationDialogTitle(img: String?, notif: NotificationDto) {
    Column {
        // The height is capped at 160dp so a tall picture cannot push the title and text out of
        // the dialog.
        img?.let { AsyncImage(it, null, Modifier.fillMaxWidth().heightIn(max = 160.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop) }
        // The gap above the title is added only when a picture sits above it.
        Text(notif.title, Modifier.padding(top = if (img != null) 10.dp else 0.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/** The open notification's whole text. */
@Composable
internal fun notificationDialogText(notif: NotificationDto) {
    // Unlike the list row, no line limit is set here, so the whole body is shown.
    Text(notif.body, color = Slate900, fontSize = 14.sp, lineHeight = 20.sp)
}
