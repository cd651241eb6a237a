// Stand-in for the maker's file-operation library (not served): its screen that shows the
// progress of a running file operation. The stand-in queue (task.TaskScheduler) runs operations
// without opening it.
package com.prisario.file.dialog;

import androidx.appcompat.app.AppCompatActivity;

public class DialogProgress extends AppCompatActivity {
}
