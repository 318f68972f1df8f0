/*
 * Data holder for two search-statistics values, both kept as strings, so callers must parse them
 * before doing arithmetic.
 */
package kz.valtavan.aparupassenger.map.graphhopper_model;

public class Hints
{
    /**
     * Stays null until set, and toString then prints null for it rather than failing.
     */
    private String visited_nodes_average;

    private String visited_nodes_sum;

    public String getVisited_nodes_average ()
    {
        return visited_nodes_average;
    }

    public String getVisited_nodes_sum ()
    {
        return visited_nodes_sum;
    }

    public void setVisited_nodes_average (String visited_nodes_average)
    {
        this.visited_nodes_average = visited_nodes_average;
    }

    public void setVisited_nodes_sum (String visited_nodes_sum)
    {
        this.visited_nodes_sum = visited_nodes_sum;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [visited_nodes.average = "+visited_nodes_average+", visited_nodes.sum = "+visited_nodes_sum+"]";
    }
}
