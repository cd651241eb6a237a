/*
 * Task that ActivityFeedback posts after the email returns; it shows a confirmation dialog whose
 * button callback finishes that activity.
 */
package com.prisario.gallery.activity;

import android.view.View;

import app.dialog.SimpleConfirmDialog;

import task.TaskRunner;

class ShowFeedbackDialogTask extends TaskRunner.Task {
    final ActivityFeedback feedback;

    ShowFeedbackDialogTask(ActivityFeedback activity, String name) {
        super(name);
        this.feedback = activity;
    }

    @Override
    public void run() {
        SimpleConfirmDialog dialog = new SimpleConfirmDialog(feedback, view -> feedback.finish());
        dialog.show();
    }
}
