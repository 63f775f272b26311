/*
 * Collects a pipeline step's settings through a fluent builder and fixes them in a node with final
 * fields. Pipelines reads the node's executor and listener to choose the thread and the observer.
 * It calls newTask on each run, so every run gets a fresh task set up with the same args, params
 * and routes.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline;

import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * One step of a pipeline as built: the task class, what it is set up with, who listens to it and
 * the executor it runs on (none: the caller's thread).
 */
public final class TaskNode {
    public final Class<? extends Task> type;
    final Object[] args;
    final Object[] params;
    public final Map<?, ?> routes;
    final PipelineListener listener;
    final Executor executor;

    /**
     * Copies references only, so later builder calls leave a built node alone, but edits to a
     * passed array or map show through.
     */
    private TaskNode(NodeBuilder builder) {
        type = builder.type;
        args = builder.args;
        params = builder.params;
        routes = builder.routes;
        listener = builder.listener;
        executor = builder.executor;
    }

    /**
     * Needs a no-argument constructor this package can reach; a failure in the lookup, the
     * constructor or setUp is thrown to the caller.
     */
    Task newTask() throws Exception {
        Task task = type.getDeclaredConstructor().newInstance();
        task.setUp(args, params, routes);
        return task;
    }

    public static final class NodeBuilder {
        private Class<? extends Task> type;
        private Object[] args;
        private Object[] params;
        private Map<?, ?> routes;
        private PipelineListener listener;
        private Executor executor;

        public static NodeBuilder builder() {
            return new NodeBuilder();
        }

        public NodeBuilder task(Class<? extends Task> type) {
            this.type = type;
            return this;
        }

        /**
         * Replaces any earlier args rather than appending to them; a call with no arguments stores
         * an empty array, not null.
         */
        public NodeBuilder withConfig(Object... args) {
            this.args = args;
            return this;
        }

        /**
         * Same as withConfig(dir, channels): it replaces earlier args with two elements, dir
         * first.
         */
        public NodeBuilder withDirAndChannels(File dir, List<String> channels) {
            return withConfig(dir, channels);
        }

        public NodeBuilder withParams(Object... params) {
            this.params = params;
            return this;
        }

        public NodeBuilder withRoutes(Map<?, ?> routes) {
            this.routes = routes;
            return this;
        }

        public NodeBuilder withListener(PipelineListener listener) {
            this.listener = listener;
            return this;
        }

        public NodeBuilder withExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * Only the task class is checked; every other setting may stay null.
         */
        public TaskNode build() {
            if (type == null) {
                throw new IllegalArgumentException("task class missing");
            }
            return new TaskNode(this);
        }
    }
}
