/*
 * Lists available jobs with a name and an icon, and opens the registration screen for a job when
 * its row is tapped. The adapter keeps its own list, which grows through addJobList and whose
 * entries can be flagged registered in place. The hosting Activity serves both as the inflater
 * context and as the screen that launches registration with JobsHomeActivity.jobRequestCode.
 */
package com.lantazo.ring.jobs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.jobs.JobRegistrationActivity;
import com.lantazo.ring.jobs.JobsHomeActivity;
import com.lantazo.ring.jobs.model.JobItem;
import com.lantazo.ringagent.R;

import app.ui.common.ImageLoader;

import java.util.ArrayList;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {
    private ArrayList<JobItem> jobs;
    private Activity activity;

    public JobListAdapter(Activity activity) {
        this.activity = activity;
        jobs = new ArrayList<>();
    }

    /**
     * Appends only jobs not already present by JobItem equality and keeps their arrival order. For
     * example, holding A,B and given B,C leaves A,B,C. The whole list is then redrawn.
     */
    public void addJobList(ArrayList<JobItem> jobs) {
        for (JobItem job : jobs) {
            if (!this.jobs.contains(job)) {
                this.jobs.add(job);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the job by equality, so the argument need not be the same instance. A job that isn't
     * in the list is ignored, and only the matching row is refreshed.
     */
    public void changeJobStatusRegistered(JobItem job) {
        final int position = jobs.indexOf(job);
        if (position != -1) {
            jobs.get(position).setRegistered(true);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull JobViewHolder holder, int position) {
        final JobItem job = jobs.get(position);
        holder.nameView.setText(job.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobRegistrationActivity.start(activity, job, JobsHomeActivity.jobRequestCode);
            }
        });
        // default_cover_image is passed as the fallback drawable for the job icon.
        ImageLoader.loadRatioImage(job.getIconUrl(), holder.imageView, R.drawable.default_cover_image);
    }

    @NonNull
    @Override
    public JobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.available_job_item_layout, parent, false);
        return new JobViewHolder(view);
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView imageView;

        public JobViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            imageView = itemView.findViewById(R.id.img_url);
        }
    }
}
