/*
 * Renders a card with each department's name in bold and its majors as tappable bullet rows, plus
 * a detail dialog for the tapped major. One remembered state, shownMajor, links the two. A tap
 * stores the Major, and a non-null value shows the AlertDialog. Both dismissal and the confirm
 * button set the state back to null. The dialog lists only the fields that are non-null.
 */
package com.welrivo.xxp.ui.yxk.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.yxk.Department
import com.welrivo.xxp.network.yxk.Major

/**
 * The school's departments with their majors; tapping a major shows its details in a dialog that
 * "知道啦" closes.
 */
@Composable
fun DepartmentSection(departments: List<Department>) {
    // Null means no dialog is shown. The value survives recomposition but is lost if the section
    // leaves composition.
    var shownMajor by remember { mutableStateOf<Major?>(null) }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("院系专业", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            // The notice appears only for an empty list. A department with no majors still shows
            // its name, with no bullets under it.
            if (departments.isEmpty()) {
                Text("暂无院系专业数据", style = MaterialTheme.typography.bodyMedium)
            }
            departments.forEach { department ->
                Text(
                    department.departmentName,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 8.dp)
                )
                department.majors.forEach { major ->
                    Text(
                        text = " • ${major.majorName ?: ""}",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { shownMajor = major }
                            .padding(vertical = 4.dp)
                    )
                }
            }
        }
    }

    // let captures a non-null snapshot of the selected major, which the title and the rows read
    // from.
    shownMajor?.let { major ->
        AlertDialog(
            onDismissRequest = { shownMajor = null },
            title = { Text(major.majorName ?: "") },
            text = {
                Column {
                    // Each line is added only when its field is non-null, so a major with only a
                    // name gets an empty body.
                    major.majorCode?.let { Text("专业代码：$it") }
                    major.majorGradation?.let { Text("层次：$it") }
                    major.degreeType?.let { Text("学位：$it") }
                    major.majorScore?.let { Text("分数：$it") }
                    major.tuitionFee?.let { Text("学费：$it 元/年") }
                    major.majorDescription?.let { Text(it) }
                }
            },
            confirmButton = {
                TextButton(onClick = { shownMajor = null }, content = ComposableSingletonsDepartmentSection.acknowledgeButtonLabel)
            }
        )
    }
}
