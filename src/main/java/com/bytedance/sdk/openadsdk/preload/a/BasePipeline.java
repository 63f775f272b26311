/*
 * Holds the route table a pipeline task receives at configuration, and offers builders to assemble
 * that table. FlowBuilder.addRoute registers a named RouteBuilder in its map, and callers append
 * TaskNode steps to that builder. createRoute wraps a pipeline class, the map and a listener into
 * a TaskNode. A subclass receives such a map through configure, reads it with getRoutes, and can
 * use lastIsTerminal to check whether a step list ends in a TerminalTask node.
 */
package com.bytedance.sdk.openadsdk.preload.a;

import com.bytedance.sdk.openadsdk.preload.pipeline.TaskNode;
import com.bytedance.sdk.openadsdk.preload.pipeline.TerminalTask;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for pipelines that are configured with a map of named routes.
 */
public abstract class BasePipeline<IN, OUT> extends Task<IN, OUT> {

    // Strings are stored XOR-encoded and decoded on use.
    private static short[] encodedStrings = {1913, 1898, 1919, 1899, 1848, 1917, 1898, 1898, 1911, 1898};

    /**
     * Null until configure succeeds, so getRoutes returns null before then.
     */
    private Map<String, RouteBuilder> routes;

    @SuppressWarnings("unchecked")
    @Override
    protected final void configure(Object... configure) {
        // The parent's configure runs first, so its handling of the same arguments happens even
        // when the check below then throws.
        super.configure(configure);
        // Only exactly one non-null argument, the route map, is accepted. Zero arguments, two or
        // more, or a null one fail with IllegalStateException.
        if (configure == null || configure.length != 1 || configure[0] == null) {
            throw new IllegalStateException(decodeString(0, 10, 1816));
        }
        // The generic cast is unchecked. Only an argument that is not a Map fails here, and it is
        // rethrown as IllegalArgumentException; wrong key or value types surface later, when
        // entries are read.
        try {
            this.routes = (Map<String, RouteBuilder>) configure[0];
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True only when the last step's type is exactly TerminalTask, not a subclass. An empty list
     * yields false.
     */
    boolean lastIsTerminal(List<TaskNode> files) {
        if (files.isEmpty()) {
            return false;
        }
        TaskNode file = files.get(files.size() - 1);
        return file.type == TerminalTask.class;
    }

    BasePipeline() {
    }

    Map<String, RouteBuilder> getRoutes() {
        return routes;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    public static final class RouteBuilder {
        /**
         * Steps keep the order in which they are appended, and duplicates are allowed.
         */
        List<TaskNode> steps = new ArrayList<>();

        public final RouteBuilder addTasks(List<TaskNode> files) {
            steps.addAll(files);
            return this;
        }

        public final RouteBuilder addNode(TaskNode file) {
            steps.add(file);
            return this;
        }
    }

    public final static class FlowBuilder {
        // Strings are stored XOR-encoded and decoded on use.
        private static short[] encodedStrings = {301, 316, 313, 293, 288, 298, 296, 317, 300, 301, 361, 299, 315,
                296, 295, 298, 289, 361, 295, 296, 292, 300};

        private PipelineListener defaults;
        private Map<String, RouteBuilder> routes = new HashMap<>();

        public final TaskNode createRoute(Class<? extends BasePipeline> clazz) {
            TaskNode route = TaskNode.NodeBuilder.builder().task(clazz).withRoutes(routes).withListener(defaults).build();
            return route;
        }

        /**
         * Route names are unique per builder: reusing one throws IllegalArgumentException instead
         * of replacing the earlier RouteBuilder. The builder returned is the instance stored in
         * the map.
         */
        public final RouteBuilder addRoute(final String flow) {
            if (routes.containsKey(flow)) {
                throw new IllegalArgumentException(decodeString(0, 22, 329));
            }
            RouteBuilder builder = new RouteBuilder();
            routes.put(flow, builder);
            return builder;
        }

        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }
}
