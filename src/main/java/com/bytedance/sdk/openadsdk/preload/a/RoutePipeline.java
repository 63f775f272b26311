package com.bytedance.sdk.openadsdk.preload.a;

import com.bytedance.sdk.openadsdk.preload.pipeline.Pipelines;
import com.bytedance.sdk.openadsdk.preload.pipeline.TaskNode;
import com.bytedance.sdk.openadsdk.preload.pipeline.TerminalTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A pipeline step that runs one of its routes with its input and then goes on with the rest of
 * the pipeline. Subclasses pick the route; an empty route hands the input straight on.
 */
public abstract class RoutePipeline<IN> extends BasePipeline<IN, Object> {

    protected RoutePipeline() {
    }

    /**
     * The route to run for this input, or null to run none.
     */
    protected abstract String selectRoute(Map<String, List<TaskNode>> routes, IN input);

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        String route = selectRoute(routeSteps(), (IN) input);
        return runRoute(route, callback, input);
    }

    protected final Map<String, List<TaskNode>> routeSteps() {
        Map<String, List<TaskNode>> steps = new java.util.HashMap<>();
        for (Map.Entry<String, RouteBuilder> entry : getRoutes().entrySet()) {
            steps.put(entry.getKey(), entry.getValue().steps);
        }
        return steps;
    }

    protected final Object runRoute(String route, PipelineChain callback, Object input) throws Throwable {
        RouteBuilder builder = route == null ? null : getRoutes().get(route);
        if (builder == null || builder.steps.isEmpty()) {
            return callback.proceed(input);
        }
        List<TaskNode> steps = new ArrayList<>(builder.steps);
        if (!lastIsTerminal(steps)) {
            steps.add(TaskNode.NodeBuilder.builder().task(TerminalTask.class).build());
        }
        return Pipelines.create(steps, callback, getClass()).invoke(input);
    }

    /**
     * Whether the steps, or a route of one of them, run a task of the given class.
     */
    @SuppressWarnings("unchecked")
    protected static boolean runs(List<TaskNode> steps, Class<?> taskClass) {
        for (TaskNode step : steps) {
            if (step.type == taskClass) {
                return true;
            }
            if (step.routes != null) {
                for (RouteBuilder route : ((Map<String, RouteBuilder>) step.routes).values()) {
                    if (runs(route.steps, taskClass)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The name of the route that runs a task of the given class, or null.
     */
    protected static String routeRunning(Map<String, List<TaskNode>> routes, Class<?> taskClass) {
        for (Map.Entry<String, List<TaskNode>> route : routes.entrySet()) {
            if (runs(route.getValue(), taskClass)) {
                return route.getKey();
            }
        }
        return null;
    }
}
