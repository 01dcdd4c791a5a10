#ifndef SHAPES_H
#define SHAPES_H

#define MAX_POINTS 16
#define DECLARE_NAME(type) const char *type##Name() const

namespace geo
{
	/** A point of the plane. */
	struct Point
	{
		double x;
		double y;
	};

	/** The base of every figure. */
	class Shape
	{
	public:
		Shape();
		virtual ~Shape();
		virtual double area() const = 0;
		DECLARE_NAME(shape);
#if GEO_VERSION > 1
		virtual double perimeter() const;
#endif

	protected:
		int m_id;
	};

	/** A polygon: a shape with corners. */
	class Polygon : public Shape
	{
	public:
		Polygon(int count);
		double area() const;

	private:
		Point m_points[MAX_POINTS];
		int m_count;
	};
}

#endif
